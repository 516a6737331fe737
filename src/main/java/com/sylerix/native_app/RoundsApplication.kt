/*
 * Supplies the app's Application subclass, whose onCreate only runs the framework's default
 * startup.
 */
package com.sylerix.native_app

import android.app.Application

/**
 * Application entry point.
 */
class RoundsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
