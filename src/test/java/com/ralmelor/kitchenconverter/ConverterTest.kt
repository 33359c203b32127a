/*
 * Drives the real converter screen under Robolectric by matching on the text that is shown. It
 * types amounts, opens unit pills, switches categories and checks the formatted results. The
 * results cover rounding, fractions, unit switching and separators.
 */
package com.ralmelor.kitchenconverter

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job of the converter screen, driven in MainActivity as a user does; it starts at 1 cup → mL. */
@RunWith(RobolectricTestRunner::class)
class ConverterTest {
    /**
     * Launches MainActivity for each test, so every test starts with fresh screen state.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Finds the amount field as the only node that accepts text input and replaces its whole
     * content.
     */
    private fun amount(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    private fun shows(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).assertExists() }

    /** Opens the unit menu of the pill that shows [shown] and picks [choice] in it. */
    private fun pick(shown: String, choice: String) {
        compose.onNodeWithText(shown).performClick()
        // The same label can match more than one node at once, so the last match is clicked.
        compose.onAllNodesWithText(choice).onLast().performClick()
    }

    private fun category(name: String) = compose.onNodeWithText(name).performClick()

    // The radio buttons come first among the selectable nodes: Dot, then Comma.
    private fun useComma() = compose.onAllNodes(isSelectable())[1].performClick()

    @Test
    fun convertsVolume() {
        amount("1.5")
        // 1.5 × 236.588 mL is 354.88, shown to one decimal.
        shows("354.9 mL")
        amount("5")
        // 5 cups are 1182.9 mL, which the screen shows as 1.2 L together with a line giving the
        // exact figure in mL.
        shows("1.2 L", "Requested: ≈ 1182.9 mL")
        pick("cup", "tbsp")
        pick("mL", "cup")
        amount("24")
        shows("1 1/2 cup", "≈ 1.5 cup")
    }

    @Test
    fun convertsWeight() {
        category("Weight")
        amount("100")
        shows("3.5 oz")
        pick("g", "lb")
        // 100 lb at 16 oz each; this result keeps one decimal place.
        shows("1600.0 oz")
        pick("oz", "g")
        shows("45359 g")
    }

    @Test
    fun convertsTemperatureWithoutKelvin() {
        category("Temp")
        amount("100")
        shows("212 °F")
        compose.onNodeWithText("°F").performClick()
        // The temperature menu offers only °C and °F, although Convert supports Kelvin.
        compose.onNodeWithText("K").assertDoesNotExist()
        compose.onAllNodesWithText("°C").onLast().performClick()
        shows("100 °C")
    }

    @Test
    fun commaSeparatorReadsAndWritesCommas() {
        useComma()
        amount("1,5")
        shows("354,9 mL")
    }

    @Test
    fun swapsUnits() {
        amount("240")
        compose.onNodeWithText("⇄").performClick()
        shows("1 cup")
    }

    @Test
    fun keepsChoicesWhenRecreated() {
        category("Weight")
        amount("100")
        pick("g", "lb")
        // Recreating the activity must keep the category, amount and units.
        compose.activityRule.scenario.recreate()
        shows("1600.0 oz")
    }

    @Test
    fun badAmountShowsPrompt() {
        amount("")
        shows("—", "Enter a valid number.")
        amount("abc")
        shows("—", "Enter a valid number.")
        amount("2")
        shows("473.2 mL")
        compose.onNodeWithText("—").assertDoesNotExist()
    }

    @Test
    fun volumeSwitchesUnitAtThresholds() {
        pick("mL", "tsp")
        amount("0.002")
        // 0.002 cup is about 0.47 mL, or 0.096 tsp, so the screen falls back to mL and prints a
        // note.
        shows("0.5 mL", "Too small for tsp (≈ 0.1 tsp)")
        amount("0.6")
        // 0.6 cup is 28.8 tsp, which the screen shows as 9.6 tbsp.
        shows("9.6 tbsp")
        amount("5")
        shows("5 cup")
        pick("tsp", "L")
        amount("0.02")
        shows("4.7 mL")
        pick("L", "cup")
        amount("0.05")
        shows("0.8 tbsp")
        amount("0.0104")
        shows("1/2 tsp")
        amount("0.001")
        shows("0.2 mL")
        amount("20")
        shows("5 qt")
    }

    @Test
    fun fractionsOnlyForKitchenUnits() {
        amount("0.0105669")
        shows("2.5 mL")
        pick("mL", "cup")
        amount("1.33")
        shows("1 1/3 cup", "≈ 1.3 cup")
        amount("0.8")
        shows("13/16 cup")
        amount("2.99")
        // 2.99 rounds to a whole 3 cup, so no approximate line is expected.
        shows("3 cup")
        compose.onNodeWithText("≈ 3 cup").assertDoesNotExist()
    }

    @Test
    fun parsesGroupingAndLeadingDot() {
        category("Temp")
        amount("1,234.5")
        // 1234.5 °C × 9/5 + 32 gives 2254.1 °F, which shows that the grouping comma was dropped.
        shows("2254.1 °F")
        amount(".5")
        shows("32.9 °F")
        amount("-.5")
        shows("31.1 °F")
        useComma()
        amount("1.234,5")
        shows("2254,1 °F")
    }
}
