package com.sylerix.native_app.ui.theme

import androidx.compose.ui.graphics.Color

// Color palette

// Primary Scale
val Primary50 = Color(0xFFECFDF5)
/**
 * Each literal is ARGB with alpha byte FF, so every color here is fully opaque; for example
 * 0xFF1A9E97 has red 0x1A, green 0x9E and blue 0x97.
 */
val Primary100 = Color(0xFFD1FAE5)
val Primary200 = Color(0xFFA7F3D0)
val Primary300 = Color(0xFF6EE7B7)
val Primary400 = Color(0xFF34D399)
val Primary500 = Color(0xFF10B981)
val Primary600 = Color(0xFF059669)
val Primary700 = Color(0xFF047857)
val Primary800 = Color(0xFF065F46)
val Primary900 = Color(0xFF064E3B)

// Brand Colors
val DeepTeal = Color(0xFF0D6E69)        // Deep teal
val SoftTeal = Color(0xFF1A9E97)        // Muted teal
val LightTeal = Color(0xFF2AB0A8)       // Light teal
val ClinicalWhite = Color(0xFFF8FAFB)   // Clinical white
val WarmIvory = Color(0xFFF5F5F0)       // Warm ivory for light backgrounds
val SlateGray = Color(0xFF3D4F5F)       // Elegant slate for text
val AccentGold = Color(0xFFC9A227)      // Soft gold for premium accents
val MutedText = Color(0xFF6B7C8A)       // Muted text for secondary content

// Semantic Slate
val Slate50 = Color(0xFFF8FAFC)
val Slate100 = Color(0xFFF1F5F9)
val Slate200 = Color(0xFFE2E8F0)
val Slate300 = Color(0xFFCBD5E1)
val Slate400 = Color(0xFF94A3B8)
val Slate500 = Color(0xFF64748B)
val Slate600 = Color(0xFF475569)
val Slate700 = Color(0xFF334155)
val Slate800 = Color(0xFF1E293B)
val Slate900 = Color(0xFF0F172A)

// Purple Scale
val Purple400 = Color(0xFFC084FC)
val Purple500 = Color(0xFFA855F7)
val Purple600 = Color(0xFF9333EA)

// Blue Scale
val Blue400 = Color(0xFF60A5FA)
val Blue500 = Color(0xFF3B82F6)
val Blue600 = Color(0xFF2563EB)

// Amber Scale
val Amber400 = Color(0xFFFBBF24)
val Amber500 = Color(0xFFF59E0B)
val Amber600 = Color(0xFFD97706)

// Orange
val Orange500 = Color(0xFFEF8C2D)

// Status Colors
val Success = Color(0xFF10B981)
/**
 * Status colors repeat scale values: Success equals Primary500, Warning equals Amber500 and Info
 * equals Blue500. They are separate vals, so editing one scale entry does not move the matching
 * status color.
 */
val Warning = Color(0xFFF59E0B)
val Error = Color(0xFFEF4444)
val Info = Color(0xFF3B82F6)

// Medical Colors
val DarkGreen = Color(0xFF1A3C34)
/**
 * Same value as Success, Primary500 and GradientGreenStart; change each one if they should stay in
 * step.
 */
val RoundsGreen = Color(0xFF10B981)
val BackgroundWhite = Color(0xFFF5F7FA) // Clinical white
val CardBorder = Color(0xFFE5E7EB)
val TextPrimary = Color(0xFF1A1A1A)
val TextSecondary = Color(0xFF6B7280)
val TextTertiary = Color(0xFF9CA3AF)

// Opinion Badge Colors
val OpinionBadgeBg = Color(0xFFF0FDF4)  // Soft green background
val OpinionBadgeBorder = Color(0xFFBBF7D0)  // Soft green border
val OpinionBadgeText = Color(0xFF166534)  // Dark green for contrast

// Agree/Disagree Button Colors
val AgreeGreen = Color(0xFF047857)
/**
 * AgreeGreen has the same value as Primary700 and GradientGreenEnd, and DisagreeRed the same as
 * MedicalRed.
 */
val DisagreeRed = Color(0xFFDC2626)

// Medical Icon Colors
val MedicalRed = Color(0xFFDC2626)
val MedicalTeal = Color(0xFF0D9488)     // Teal

// Gradient Colors
val GradientGreenStart = Color(0xFF10B981)  // Emerald
val GradientGreenEnd = Color(0xFF047857)     // Deep green

// Header Colors (Medical Gray)
val HeaderGray = Color(0xFFBCC3CB)
val HeaderGrayLight = Color(0xFFD7DDE3)

// Online indicator
val OnlineGreen = Color(0xFF22C55E)
