/*
 * Names the top-level screens that MainActivity's single state value switches between.
 */
package com.sylerix.native_app

enum class AppState { Onboarding, Welcome, Register, Login, Main }
