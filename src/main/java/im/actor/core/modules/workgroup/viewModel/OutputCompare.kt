package im.actor.core.modules.workgroup.viewModel

/**
 * Result of comparing a first date against a second one.
 */
enum class OutputCompare {
    EQUAL,//Se as datas forem iguais
    SMALLER,//Se primeira for menor
    GRATER,//Se primeira for maior
}
