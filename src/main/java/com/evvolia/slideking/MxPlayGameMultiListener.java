/*
 * Bridges a native game layer and Google Play Games sign-in, achievements and leaderboards on
 * Android. Native code sends JSON command strings to mxPlayGameMessage, which turns each
 * recognised command into a Message posted to the handler field; handleMessage then runs sign-in,
 * sign-out, score submission, achievement unlocks or save-data updates on the handler's thread.
 * Outcomes go back to native code as JSON objects passed to
 * NativeMethods.NativeMxPlayGameMessageEnd, built by setData, onSignInFailed, onSignInSucceeded,
 * onSignOut and onError. Results of the sign-in and Play Games screens come back through
 * onActivityResult under RC_SIGN_IN and RC_UNUSED, so the hosting activity has to forward that
 * call along with onResume and onStop. The shared state is the cached account, the two Games
 * clients, the m_bDisconnected flag and the progress dialog.
 */
package com.evvolia.slideking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MxPlayGameMultiListener {

    private static final int OUR_STATE_KEY = 0;

    public static final boolean DEBUG_ON = false;
    public static final String TAG = "MxPlayGameMultiListener";

    public static final String CONFLICT_ID = "conflictId";
    public static final String RETRY_COUNT = "retrycount";
    public static final String SNAPSHOT_METADATA = "snapshotmeta";
    public static final String SNAPSHOT_METADATA_LIST = "snapshotmetaList";

    /**
     * Keys of the JSON objects exchanged with native code: "command" names the request or the
     * reply, "ret_code" carries one of the PLAYGAME_VALUE_RETURN codes, and "ret_msg" carries a
     * text payload such as a setData body or an error string.
     */
    public static final String PLAYGAME_KEY_COMMAND = "command";
    public static final String PLAYGAME_KEY_RETURN = "ret_code";
    public static final String PLAYGAME_KEY_MESSAGE = "ret_msg";

    /**
     * "value" carries a command's main argument in mxPlayGameMessage: an int score for the
     * multi-win leaderboard, an achievement kind name, or a save-data JSON string. "subvalue"
     * carries the int step that goes with an unlock request.
     */
    public static final String PLAYGAME_KEY_DATA = "value";
    public static final String PLAYGAME_KEY_SUB_DATA = "subvalue";

    /**
     * Command names are matched with String.equals, so case and spelling must match exactly. Login
     * and logout replies reuse these two names as their "command" value.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGIN = "googlelogin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT = "googlelogout";

    /**
     * These names appear only in outgoing replies: setData tags its payload "onsetdata" and
     * onError reports "onerror".
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_SETDATA = "onsetdata";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ONERROR = "onerror";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE = "onmessage";

    /**
     * The multi-win command needs an int under "value", which becomes the submitted score. The
     * unlock command needs both "value" (the kind) and "subvalue".
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD = "googleleaderboard";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT = "changeleaderboard_multiwin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT = "googleachivement";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT = "unlockachivement";

    /**
     * Carries a save-data JSON string under "value"; the handler passes it to changeSaveData.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA = "changejavadata";

    /**
     * Of these invite names, only GOO_INVITE, GOO_INVITE_VIEW and the two PROCOK names are
     * recognised by mxPlayGameMessage, mapping to MSG_INVITE, MSG_INVITE_VIEW, MSG_LOGININVITEOK
     * and MSG_GAMEINVITEOK.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE = "googleinvite";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW = "googleinviteview";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED = "gcminviteed";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED = "googleinviteed";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK = "gcminviteedok";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK = "googleinviteedok";

    /**
     * These map to MSG_GAMESTART, MSG_GAMEEND and MSG_GAMESCENESTART. "gamestart" has the same
     * text as PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART, but the two are read under different keys
     * ("command" versus "setdatacom"), so they do not collide.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH = "startmatch";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH = "leavematch";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART = "gamestart";

    public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE = "sendmessage";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE = "sendmessage_unreliable";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO = "sendmessageto";

    // 0 : success / 1 : fail / 50001 : error
    public static final String PLAYGAME_VALUE_RETURN_SUCCESS = "0";
    public static final String PLAYGAME_VALUE_RETURN_FAIL = "1";
    public static final String PLAYGAME_VALUE_RETURN_ERROR = "50001";

    /**
     * "setdatacom" names the subcommand inside a setData payload. checkSaveData uses
     * "checksavedata" and puts the Gson form of the save data under "value".
     */
    public static final String PLAYGAME_SETDATA_COMMAND = "setdatacom";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA = "setsavedata";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA = "checksavedata";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART = "gamestart";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP = "setopp";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT = "oppout";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND = "myoutend";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM = "disconroom";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY = "setmy";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_VALUE = "value";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID = "parid";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_ID = "id";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_NAME = "name";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME = "realname";

    public static final String PLAYGAME_GAMEMSG_KEY_MYDATA = "sendmydata";
    public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA = "sendsavedata";
    public static final String PLAYGAME_GAMEMSG_VALUE = "value";


    /**
     * Codes for Message.what. Each must be distinct because handleMessage switches on them. These
     * are final ints with constant initialisers, so they count as constant variables and can serve
     * as case labels even though they are instance fields.
     */
    public final int MSG_GOOLOGIN = 1101;
    public final int MSG_GOOLOGOUT = 1102;
    public final int MSG_GOOLOGOUT_BACK = 1103;

    public final int MSG_GAMESTART = 1301;
    public final int MSG_SENDTOMESSAGE = 1401;
    public final int MSG_SENDBROADMESSAGE = 1402;
    public final int MSG_SENDBROADMESSAGE_UNREACH = 1403;
    public final int MSG_GAMESCENESTART = 1410;
    public final int MSG_PING = 1499;
    public final int MSG_GAMEEND = 1501; // leave room

    public final int MSG_CHANGEJAVADATA    = 1580;
    public final int MSG_LEADERBOARD = 1610;
    public final int MSG_LEADERBOARD_MULTIWIN_CHANGE3 = 1613;
    public final int MSG_ACHIEVEMENT = 1710;
    public final int MSG_ACHIEVEMENT_UNLOCK = 1711;

    public final int MSG_INVITE = 1810;
    public final int MSG_INVITE_VIEW = 1820;

    public final int MSG_LOGININVITEOK = 1910;
    public final int MSG_GAMEINVITEOK = 1920;

    private boolean mIntentInProgress;

    /**
     * Starts true in the constructor and is set true again on sign-in failure, sign-out and an
     * in-UI sign-out. Only onSignInSucceeded sets it false. It is tracked separately from
     * isSignedIn, which looks only at the cached account.
     */
    private boolean m_bDisconnected;

    public int payid = 0;

    //for multiPlay
    // Request codes for the UIs that we show with startActivityForResult:
    final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_INVITATION_INBOX = 10001;
    final static int RC_WAITING_ROOM = 10002;
    /**
     * Request code for the achievements and leaderboards screens. onActivityResult uses it to
     * close the spinner and to detect that the user signed out inside those screens.
     */
    static final int RC_UNUSED = 5001;

    /**
     * Request code for the interactive sign-in intent; onActivityResult reads the account from the
     * result returned under this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * The sign-in client is built once in the constructor. The achievements and leaderboards
     * clients stay null until onConnected or a lazy creation from the cached account, and
     * onDisconnected sets them back to null.
     */
    public GoogleSignInClient mGoogleSignInClient;
    public AchievementsClient mAchievementsClient;
    public LeaderboardsClient mLeaderboardsClient;

    private final static int RC_LIST_SAVED_GAMES = 9002;
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;
    public static final int VAR_GAMEID = 1185;

    /**
     * Holds the most recent spinner. dismissSpinner leaves the reference in place after
     * dismissing, so later calls dismiss the same dialog object again.
     */
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    private String currentSaveName = "mxsaveSnap";

    public Activity activity;

    /**
     * The last account passed to onConnected. It is compared by reference, so getting the same
     * object again skips all setup. onDisconnected does not clear it.
     */
    GoogleSignInAccount mSignedInAccount = null;

    boolean mAlreadyLoadedState = false;

    /**
     * Field initialisers run before this body, including the handler field's new Handler(), which
     * binds to the Looper of the constructing thread. Construct on a thread that has a Looper,
     * normally the main thread. Because m_saveData and m_progressData are initialised to null
     * before this body runs, the objects assigned here are the ones that remain.
     */
    public MxPlayGameMultiListener(Activity activity) {
        this.activity = activity;
        m_saveData = new SaveData();
        m_progressData = new AchiveProgressServerData();
        m_bDisconnected = true;

        // DEFAULT_GAMES_SIGN_IN requests the Games sign-in options with no extra scopes.
        mGoogleSignInClient = GoogleSignIn.getClient(this.activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                        build());
    }

    /**
     * True whenever the sign-in API holds a cached last account, whatever the values of
     * m_bDisconnected or mSignedInAccount.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    /**
     * Signs in without showing UI. Success goes to onConnected and failure to onDisconnected,
     * which reports a failed login to native code when the network check passes. onResume calls
     * this on every resume.
     */
    private void signInSilently() {
        // The listener is registered with the activity, so it is scoped to the activity's
        // lifecycle rather than held after the activity stops.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            onConnected(task.getResult());
                        } else {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * The chosen account comes back through onActivityResult with RC_SIGN_IN.
     */
    public void startSignInIntent() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Returns without reporting anything when no account is cached. The handler's logout cases
     * call onSignOut themselves, so native code still gets a logout reply in that case.
     */
    public void signOut() {
        if (!isSignedIn()) {
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        task.isSuccessful();
                        // onDisconnected runs whether or not sign-out succeeded. It clears both
                        // clients and calls onSignInFailed, so after a logout native code can also
                        // get a "googlelogin" fail reply that arrives after the logout reply.
                        onDisconnected();
                    }
                });
    }

    /**
     * Requires mAchievementsClient, which is set by onConnected or by an unlock with the cached
     * account. The screen's result comes back to onActivityResult under RC_UNUSED.
     */
    public void onShowAchievementsRequested() {
        // If mAchievementsClient is null here, the call throws inside handleMessage, and the catch
        // there reports the exception through onError.
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // An exception while launching the screen is swallowed, so the user simply
                        // sees nothing.
                        try {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        } catch (Exception e) {

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure to obtain the intent shows an alert built by handleException.
                        handleException(e, activity.getString(R.string.achievements_exception));
                    }
                });
    }

    /**
     * Requires mLeaderboardsClient from onConnected or a score submit. Its result also comes back
     * under RC_UNUSED.
     */
    public void onShowLeaderboardsRequested() {
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        } catch (Exception e) {

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, activity.getString(R.string.leaderboards_exception));
                    }
                });
    }

    /**
     * Builds an alert from a formatted resource string that takes the details text, a status code
     * and the exception. The status is the ApiException status code, or 0 for any other exception
     * type.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = activity.getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Unlocks by achievement id directly, bypassing the kind-name mapping in the handler. It does
     * nothing without a cached account and creates the client from that account when it has been
     * cleared.
     */
    public void pushAccomplishments(String acid) {

        if (!isSignedIn()) {
            return;
        }
        if (mAchievementsClient == null) {
            mAchievementsClient = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        }
        mAchievementsClient.unlock(acid);
    }

    /**
     * Runs after silent or interactive sign-in succeeds. It replaces both clients, configures
     * pop-ups, forces an achievement reload and reports login success to native code, but only
     * when the account object differs from the previous one.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount) {

        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            mAchievementsClient = Games.getAchievementsClient(this.activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(this.activity, googleSignInAccount);

            // Show Play Games pop-ups at the top centre of the content view.
            final GamesClient gamesClient = Games.getGamesClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // OPTIONAL: fetch achievement metadata.
            mAchievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
                    AchievementBuffer buf = annotatedData.get();
                    for (Achievement ach : buf) {
                        ach.getType();
                    }
                    buf.release();
                }
            });

            // Because this is inside the reference check, a repeated onConnected with the same
            // object sends no second success reply.
            onSignInSucceeded();
        }
    }

    /**
     * Wraps handleException in a listener that uses a fixed details string.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, string);
            }
        };
    }

    /**
     * Clearing the clients makes later lazy paths rebuild them from the cached account.
     * mSignedInAccount is kept, so a later onConnected with the same object leaves the clients
     * null and reports nothing.
     */
    private void onDisconnected() {

        mAchievementsClient = null;
        mLeaderboardsClient = null;

        onSignInFailed();
    }

    public void beginUserInitiatedSignIn() {
        startSignInIntent();
    }

    /**
     * Returns at once, while the real outcome arrives later through NativeMxPlayGameMessageEnd.
     * The return value is "{}" for any parsed message, including unknown commands and arguments
     * that fail to parse. It is {"ret_code":"50001"} when the text is not JSON or has no
     * "command". Posting to the handler moves the work onto the handler's thread.
     */
    public String mxPlayGameMessage(String message) {

        JSONObject returnjson = new JSONObject();

        try {
            JSONObject jsonparam = new JSONObject(message);

            // A missing "command" makes getString throw JSONException, which leads to the error
            // reply below.
            String command = jsonparam.getString(PLAYGAME_KEY_COMMAND);

            if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGIN)) {

                try {
                    Message m1 = Message.obtain(handler, MSG_GOOLOGIN);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGOUT)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_GOOLOGOUT);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_LEADERBOARD);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT)) {
                // For example, {"command":"changeleaderboard_multiwin","value":42} posts
                // MSG_LEADERBOARD_MULTIWIN_CHANGE3 with data 42, and the handler submits 42. A
                // missing or non-numeric "value" throws inside this inner try, so nothing is
                // posted and the return value is still "{}".
                try {
                    int data = jsonparam.getInt(PLAYGAME_KEY_DATA);

                    Message m1 = Message.obtain(handler, MSG_LEADERBOARD_MULTIWIN_CHANGE3);

                    Bundle bundleM1 = new Bundle();
                    bundleM1.putInt("data", data);
                    m1.setData(bundleM1);

                    handler.sendMessage(m1);
                } catch (Exception e) {

                }

            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_ACHIEVEMENT);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT)) {
                // Both keys are required: a missing or non-integer "subvalue" makes getInt throw,
                // and the unlock is silently dropped.
                try {
                    String data = jsonparam.getString(PLAYGAME_KEY_DATA);
                    int subdata = jsonparam.getInt(PLAYGAME_KEY_SUB_DATA);
                    Message m1 = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
                    Bundle bundleM1 = new Bundle();
                    bundleM1.putString("kind", data);
                    bundleM1.putInt("step", subdata);
                    m1.setData(bundleM1);

                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_INVITE);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_INVITE_VIEW);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_LOGININVITEOK);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_GAMEINVITEOK);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_GAMESTART);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_GAMEEND);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_GAMESTART)) {
                try {
                    Message m1 = Message.obtain(handler, MSG_GAMESCENESTART);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            } else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA)) {
                try {
                    String data = jsonparam.getString(PLAYGAME_KEY_DATA);
                    Message m1 = Message.obtain(handler, MSG_CHANGEJAVADATA);
                    Bundle bundleM1 = new Bundle();
                    bundleM1.putString("msg", data);
                    m1.setData(bundleM1);

                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            // Only a parse failure or a missing "command" reaches here. Errors in argument parsing
            // are caught by the inner try blocks.
            e.printStackTrace();

            try {
                returnjson.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return returnjson.toString();
    }

    /**
     * Wraps an arbitrary string as the ret_msg of a success reply. For example, checkSaveData
     * output becomes {"command":"onsetdata","ret_code":"0","ret_msg":"{...}"}, where the inner
     * JSON is carried as an escaped string.
     */
    public void setData(String data) {

        JSONObject resultData = new JSONObject();

        try {
            resultData.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_SETDATA);
            resultData.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
            resultData.put(PLAYGAME_KEY_MESSAGE, data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException in put is only printed, so native code can receive a partly filled
        // object.
        NativeMethods.NativeMxPlayGameMessageEnd(resultData.toString());
    }

    /**
     * The flag and the spinner are updated first, even offline. The "googlelogin" fail reply is
     * sent only when JniMethods.checkNetSilent() is true.
     */
    public void onSignInFailed() {
        m_bDisconnected = true;
        dismissSpinner();

        if (!JniMethods.checkNetSilent())
            return;
        JSONObject resultData = new JSONObject();

        try {
            resultData.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            resultData.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_FAIL);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeMethods.NativeMxPlayGameMessageEnd(resultData.toString());
    }

    /**
     * Mirrors onSignInFailed with ret_code "0", and is likewise silent when the network check
     * fails.
     */
    public void onSignInSucceeded() {

        m_bDisconnected = false;
        dismissSpinner();

        if (!JniMethods.checkNetSilent())
            return;

        JSONObject resultData = new JSONObject();

        try {
            resultData.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            resultData.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(resultData.toString());
    }

    /**
     * Unlike the login replies, this one is sent without a network check. The spinner is left as
     * it is.
     */
    public void onSignOut() {

        m_bDisconnected = true;
        JSONObject resultData = new JSONObject();

        try {
            resultData.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGOUT);
            resultData.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(resultData.toString());
    }

    /**
     * The status argument is not used. The reply always carries ret_code "50001" with the message
     * as ret_msg.
     */
    public void onError(int status, String message) {

        dismissSpinner();
        JSONObject resultData = new JSONObject();

        try {
            resultData.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONERROR);
            resultData.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            resultData.put(PLAYGAME_KEY_MESSAGE, message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(resultData.toString());
    }

    /**
     * Handles only RC_SIGN_IN and RC_UNUSED; other request codes pass through with no effect.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult(ApiException.class) throws ApiException when sign-in failed or was
                // cancelled, which leads to the fallback message and the alert below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }

                // The failure is reported to native code through onDisconnected before the alert
                // is shown.
                onDisconnected();

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }

        // Any result from the achievements or leaderboards screen closes the spinner. Only
        // RESULT_SIGN_IN_FAILED triggers any further work.
        if (requestCode == RC_UNUSED) {
            dismissSpinner();
            if (resultCode == Activity.RESULT_OK) {

            } else if (resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
                // Signed out from inside the Play Games UI: report logout and sign out locally.
                try {
                    Message m1 = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
                    handler.sendMessage(m1);
                } catch (Exception e) {

                }
                // The flag is set right away, while the posted MSG_GOOLOGOUT_BACK runs later on
                // the handler.
                m_bDisconnected = true;

            }
        }

        if (JniMethods.checkNetSilent() == false)
            return;

    }

    /**
     * Attempts silent sign-in on every resume, so native code gets a login reply each time the
     * account object changes, or a failure reply when sign-in fails.
     */
    public void onResume() {
        signInSilently();
    }

    public void onPause() {
    }

    public void onStart() {
    }

    /**
     * Undoes keepScreenOn; nothing else is released on stop.
     */
    public void onStop() {
        stopKeepingScreenOn();
    }

    /**
     * Any previous dialog is closed first so spinners do not stack. Each call starts its own Timer
     * that closes the current dialog after 10000 ms (10 s) and then ends, so a timer from an
     * earlier call can close a newer spinner early.
     */
    public void showSpinner() {
        dismissSpinner();
        mProgressDialog = ProgressDialog.show(activity, "", "Please Wait", false);

        final Timer timer = new Timer();

        TimerTask task = new TimerTask() {
            public void run() {
                // This runs on the Timer's own thread once 10000 ms have passed, and the timer
                // then cancels itself so its thread can end.
                dismissSpinner();
                timer.cancel();
            }
        };

        timer.schedule(task, 10000);

    }

    /**
     * Before the first showSpinner the field is null, so this does nothing.
     */
    public void dismissSpinner() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The window flag stays set until stopKeepingScreenOn, which onStop also calls.
     */
    public void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopKeepingScreenOn() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Both are replaced with new objects in the constructor, so they are non-null once
     * construction finishes.
     */
    public SaveData m_saveData = null;
    public AchiveProgressServerData m_progressData = null;
    /**
     * Refreshed from native code on each changeSaveData call.
     */
    public boolean b_cloudReset = false;

    /**
     * Hands the native JSON string to m_saveData and re-reads the cloud-reset flag. The handler
     * passes "" when the message carried no string.
     */
    public void changeSaveData(String jsonstring) {
        m_saveData.setData(jsonstring);

        b_cloudReset = NativeMethods.NativeGetCloudReset();

        if (m_bDisconnected == true) {
        }
    }

    /**
     * Serialises m_saveData with Gson, so the fields of SaveData decide the JSON layout. The
     * result goes to native code through setData as a "checksavedata" subcommand.
     */
    public void checkSaveData() {

        JSONObject resultData = new JSONObject();

        try {
            resultData.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA);
            resultData.put(PLAYGAME_KEY_DATA, new Gson().toJson(m_saveData));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(resultData.toString());
    }

    //callbacks...

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Every case runs on the handler's Looper thread. Any exception from a case is caught and
        // sent to native code as onError(0, e.toString()) before super.handleMessage runs. Codes
        // with no case, such as the invite and match messages, fall through with no effect.
        public void handleMessage(Message msg) {

            try {

                switch (msg.what) {

                    // Online, this opens the interactive sign-in screen, and the reply comes later
                    // through onActivityResult. Offline, it reports a failure right away, which is
                    // sent only if checkNetSilent passes.
                    case MSG_GOOLOGIN:

                        if (JniMethods.checkNet()) {
                            beginUserInitiatedSignIn();
                        } else {
                            onSignInFailed();
                        }

                        break;

                    // The logout reply is always sent at once. When online, signOut also runs
                    // asynchronously, and its completion can later add a "googlelogin" fail reply
                    // through onDisconnected.
                    case MSG_GOOLOGOUT:

                        if (JniMethods.checkNetSilent()) {
                            signOut();
                            onSignOut();
                        } else {
                            onSignOut();
                        }

                        break;

                    // The user already signed out inside a Play Games screen, so the logout reply
                    // is sent first and the local sign-out follows only when online.
                    case MSG_GOOLOGOUT_BACK:

                        onSignOut();
                        if (JniMethods.checkNetSilent()) {
                            signOut();
                        }
                        break;

                    case MSG_LEADERBOARD:

                        if (JniMethods.checkNetSilent()) {
                            onShowLeaderboardsRequested();
                        }
                        break;

                    // For example, data 42 is submitted as score 42 to the leaderboard whose id is
                    // in R.string.leaderboard_multi_win_point. The client is rebuilt from the
                    // cached account when it has been cleared, and if no account is cached the
                    // resulting exception goes to onError.
                    case MSG_LEADERBOARD_MULTIWIN_CHANGE3:

                        if (JniMethods.checkNetSilent()) {
                            int _score = msg.getData().getInt("data");

                            if (mLeaderboardsClient == null) {
                                mLeaderboardsClient = Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
                            }

                            mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_multi_win_point), _score);
                        }
                        break;

                    case MSG_ACHIEVEMENT:

                        if (JniMethods.checkNetSilent()) {
                            onShowAchievementsRequested();
                        }
                        break;

                    // Needs the network check and a cached signed-in account. Only the listed kind
                    // names unlock anything, each through the string resource of the same name.
                    // Any other name is ignored. Cleared clients are made again from that account.
                    case MSG_ACHIEVEMENT_UNLOCK:

                        // Offline or signed-out unlock requests are dropped silently, with no
                        // reply to native code.
                        if (JniMethods.checkNetSilent()) {
                            if (isSignedIn()) {

                                if (mAchievementsClient == null) {
                                    mAchievementsClient = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
                                }
                                String _kind = msg.getData().getString("kind");
                                int _step = msg.getData().getInt("step");

                                // A missing "kind" in the bundle becomes "", which matches no
                                // branch and unlocks nothing.
                                if(_kind==null) {
                                    _kind="";
                                }

                                if (_kind.equals("achievementGet_3_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievementGet_3_stars));
                                } else if (_kind.equals("achievementGet_6_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievementGet_6_stars));
                                } else if (_kind.equals("achievementGet_12_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievementGet_12_stars));
                                } else if (_kind.equals("achievementGet_240_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievementGet_240_stars));
                                } else if (_kind.equals("Get_1000_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.Get_1000_stars));
                                } else if (_kind.equals("Get_1500_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.Get_1500_stars));
                                } else if (_kind.equals("Get_2000_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.Get_2000_stars));
                                } else if (_kind.equals("Get_3000_stars")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.Get_3000_stars));
                                } else if (_kind.equals("achievement1st_multiplayer_win")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievement1st_multiplayer_win));
                                } else if (_kind.equals("achievement3st_multiplayer_win")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievement3st_multiplayer_win));
                                } else if (_kind.equals("achievement10st_multiplayer_win")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievement10st_multiplayer_win));
                                } else if (_kind.equals("achievement100st_multiplayer_win")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievement100st_multiplayer_win));
                                } else if (_kind.equals("achievement1000st_multiplayer_win")) {
                                    mAchievementsClient.unlock(activity.getString(R.string.achievement1000st_multiplayer_win));
                                }
                            }
                        }
                        break;

                    case MSG_CHANGEJAVADATA:

                        String jsonstring = msg.getData().getString("msg");

                        // A missing "msg" becomes "", so changeSaveData always receives a non-null
                        // string.
                        if (jsonstring == null) {
                            jsonstring = "";
                        }

                        changeSaveData(jsonstring);
                        break;
                }


            } catch (Exception e) {
                // Reports the failure with status 0 so the native side gets an "onerror" reply
                // instead of the exception escaping the Looper.
                onError(0, e.toString());
            }
            super.handleMessage(msg);
        }
    };

}
