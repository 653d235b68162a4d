/*
 * Offers lambda entry points that start a fresh handler or extend an existing handler's context.
 */
@file:JvmName("TelegramHandlerKt")

package me.cyvatec.ksm.telegram.handler

inline fun buildTelegramHandler(
    from: TelegramHandler? = null,
    block: TelegramHandler.Builder.() -> Unit = {},
): TelegramHandler {
    // A null source gets the base-installed builder; otherwise the source context is reused
    // without reinstalling.
    val builder =
        if (from == null) TelegramHandler.Builder()
        else TelegramHandler.Builder(from.context)

    builder.block()
    return builder.build()
}

inline fun TelegramHandler?.build(block: TelegramHandler.Builder.() -> Unit): TelegramHandler =
    buildTelegramHandler(from = this, block = block)
