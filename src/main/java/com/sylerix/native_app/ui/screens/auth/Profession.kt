package com.sylerix.native_app.ui.screens.auth

/**
 * Professions offered at sign-up; [label] is what the profile stores.
 */
enum class Profession(val label: String) {
    DOCTOR("Doctor"),
    DENTIST("Dentist"),
    NURSE("Nurse"),
    PHARMACIST("Pharmacist"),
    PHYSIOTHERAPIST("Physiotherapist"),
    MEDICAL_STUDENT("Medical Student"),
}
