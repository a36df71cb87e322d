package im.actor.core.modules.form.builder.listener

/**
 * Kept by an element (BaseFormElement.setOnPicked) to receive what a picker returns for it.
 */
interface PickProxyListener
