package com.evvolia.slideking;

/**
 * Achievement progress as the server knows it. MxPlayGameMultiListener only creates it.
 */
public class AchiveProgressServerData {
}
