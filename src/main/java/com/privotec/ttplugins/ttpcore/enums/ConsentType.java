/*
 * Three values, so code can tell an unanswered request from an explicit refusal.
 */
package com.privotec.ttplugins.ttpcore.enums;

/**
 * The user's consent. UNKNOWN until the user has answered.
 */
public enum ConsentType {
    UNKNOWN,
    PERSONALIZED,
    NON_PERSONALIZED
}
