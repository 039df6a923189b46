/*
 * Supplies a serializable style description for buttons (colors, border shape, shadow) along with
 * built-in presets for accept, deny, manage-settings and save-and-exit buttons. The public getters
 * in the companion object take a dark-mode flag and choose between two private builders for each
 * button kind. Each builder constructs a new ButtonConfig with every field filled in, so presets
 * never share instances.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class ButtonConfig(
    val bgColor: String? = null,
    val strokeColor: String? = null,
    val textColor: String? = null,
    val borderShape: String? = null,
    val showShadow: Boolean? = null,
) {

    /**
     * Each preset pairs a private dark builder with a private normal builder; only the four
     * getters below are reachable from outside.
     */
    companion object DefaultButton {

        /**
         * The accept preset uses identical values in dark and normal mode, so the flag does not
         * change its result.
         */
        private fun acceptBtnDarkMode(): ButtonConfig {
            return ButtonConfig(
                bgColor = "#FFF68D2E",
                textColor = "#ffffff",
                strokeColor = "#FFF68D2E",
                borderShape = "rounded",
                showShadow = false
            )
        }

        private fun acceptBtnNormalMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#FFF68D2E",
                 textColor = "#ffffff",
                 strokeColor = "#FFF68D2E",
                 borderShape = "rounded",
                 showShadow = false
             )
        }

        /**
         * Deny presets keep showShadow true in both modes and swap background and text colors
         * between them.
         */
        private fun denyBtnDarkMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#000000",
                 textColor = "#ffffff",
                 strokeColor = "#ffffff",
                 borderShape = "rounded",
                 showShadow = true
             )
        }

        private fun denyBtnNormalMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#ffffff",
                 textColor = "#000000",
                 strokeColor = "#4a4949",
                 borderShape = "rounded",
                 showShadow = true
             )
        }

        private fun manageSettingsBtnDarkMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#000000",
                 textColor = "#FFF68D2E",
                 strokeColor = "#FFF68D2E",
                 borderShape = "rounded",
                 showShadow = true
             )
        }

        private fun manageSettingsBtnNormalMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#ffffff",
                 textColor = "#FFF68D2E",
                 strokeColor = "#FFF68D2E",
                 borderShape = "rounded",
                 showShadow = true
             )
        }

        /**
         * Save-and-exit matches manage-settings in colors for each mode, differing only in having
         * showShadow false.
         */
        private fun saveAndExitBtnDarkMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#000000",
                 textColor = "#FFF68D2E",
                 strokeColor = "#FFF68D2E",
                 borderShape = "rounded",
                 showShadow = false
             )
        }

        private fun saveAndExitBtnNormalMode(): ButtonConfig {
             return ButtonConfig(
                 bgColor = "#ffffff",
                 textColor = "#FFF68D2E",
                 strokeColor = "#FFF68D2E",
                 borderShape = "rounded",
                 showShadow = false
             )
        }

        fun getAcceptButton(isDarkMode: Boolean): ButtonConfig {
            return if (isDarkMode) { acceptBtnDarkMode() } else { acceptBtnNormalMode() }
        }

        /**
         * For example, getDenyButton(true) returns a black background with white text and stroke
         * and a shadow, while false returns a white background with black text.
         */
        fun getDenyButton(isDarkMode: Boolean): ButtonConfig {
            return if (isDarkMode) { denyBtnDarkMode() } else { denyBtnNormalMode() }
        }

        fun getManageSettingsButton(isDarkMode: Boolean): ButtonConfig {
            return if (isDarkMode) { manageSettingsBtnDarkMode() } else { manageSettingsBtnNormalMode() }
        }

        fun getSaveAndExitButton(isDarkMode: Boolean): ButtonConfig {
            return if (isDarkMode) { saveAndExitBtnDarkMode() } else { saveAndExitBtnNormalMode() }
        }
    }
}
