package im.actor.sdk.controllers.conversation.messages.content.preprocessor;

/**
 * What a message's content was prepared into before the list shows it (kept on the message's
 * model, see ChatItemModel.MessageModel.preprocessedData).
 */
public abstract class PreprocessedData {
}
