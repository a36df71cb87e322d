package im.actor.core.entity;

/**
 * A sticker the user picked to send.
 */
public class Sticker {
}
