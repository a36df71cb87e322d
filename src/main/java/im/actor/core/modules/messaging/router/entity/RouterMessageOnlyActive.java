package im.actor.core.modules.messaging.router.entity;

/**
 * A message to the router that comes from the user's own actions in the app (such as a new
 * outgoing message), as opposed to what the server or a load brings.
 */
public interface RouterMessageOnlyActive {
}
