/*
 * Pairs a tag with an optional value; Submission.info holds these as a JSON array.
 */
package im.actor.core.modules.exam.entity

data class TagValue(var tag: String, var value: String?)
