/*
 * One help entry: a question text paired with its answer.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.model

data class HelpQuestion(val question: String, val answer: String)
