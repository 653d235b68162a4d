/*
 * Exposes the builder's storage as a property backed by the context's Storage subject.
 */
@file:JvmName("TelegramStorageKt")

package me.cyvatec.ksm.telegram

import me.cyvatec.ksm.telegram.plugin.TelegramFSMBase
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

/**
 * Read through require, unlike the nullable state-list lookup in routing.
 */
public var TelegramFSM.Builder.storage: TelegramStorage
    get() = context.subject.require(TelegramFSMBase.Subject.Storage)
    set(value) {
        context.setSubject(TelegramFSMBase.Subject.Storage, value)
    }
