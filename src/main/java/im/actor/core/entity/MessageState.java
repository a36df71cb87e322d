/*
 * Delivery states a message can be in: pending, sent or failed.
 */
package im.actor.core.entity;

public enum MessageState {
    PENDING, SENT, ERROR
}
