/*
 * Builds a kitchen unit converter screen in Jetpack Compose: the user picks a category, types an
 * amount and chooses source and target units, and the screen shows a formatted result. On each
 * recomposition the text is parsed by parseDecimal and converted through Convert. The number then
 * goes to a per-category formatter that returns a main line and an optional extra line. The volume
 * formatter moves to a handier unit when an amount is very small or very large, and prints kitchen
 * fractions from toMixedFractionApprox when one fits within a small error. All choices live in
 * saveable state inside ConverterScreen, and the decimal-separator setting drives both parsing and
 * output.
 */
package com.ralmelor.kitchenconverter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Holds all screen state in saveable values, so choices survive configuration changes, and
 * recomputes the result on every recomposition instead of caching it. Each category keeps its own
 * from/to pair, so switching between Volume, Weight and Temp restores the units last picked there.
 */
@Composable
internal fun ConverterScreen(bigTitle: String) {
    var category by rememberSaveable { mutableStateOf(Category.VOLUME) }

    // Inputs
    var input by rememberSaveable { mutableStateOf("1") }

    // Volume state
    var vFrom by rememberSaveable { mutableStateOf(VolumeUnit.CupUS) }
    var vTo by rememberSaveable { mutableStateOf(VolumeUnit.Milliliter) }

    // Weight state
    var wFrom by rememberSaveable { mutableStateOf(WeightUnit.Gram) }
    var wTo by rememberSaveable { mutableStateOf(WeightUnit.Ounce) }

    // Temp state
    var tFrom by rememberSaveable { mutableStateOf(TempUnit.Celsius) }
    var tTo by rememberSaveable { mutableStateOf(TempUnit.Fahrenheit) }

    // Formatting settings
    var useCommaDecimal by rememberSaveable { mutableStateOf(false) }

    // Hide Kelvin everywhere in the UI
    val tempItems = remember { TempUnit.entries.filterNot { it.label.trim().equals("K", ignoreCase = true) || it.label.contains("kelvin", ignoreCase = true) } }

    // Null for blank or unparsable text. The same separator flag is used again for formatting, so
    // input and output always share one decimal mark.
    val value = parseDecimal(input, useCommaDecimal)

    // Each branch yields a main text and an optional extra line. For example, a volume result of
    // 1500 in a unit whose label is mL becomes "1.5 L" with the note "Requested: ≈ 1500 mL".
    val (resultMain, resultExtra) = when {
        // An invalid number short-circuits here, so Convert is only called with a real value.
        value == null -> "—" to "Enter a valid number."
        category == Category.VOLUME -> Convert.volume(value, vFrom, vTo).let { out -> formatKitchenVolume(out, vTo.label, useCommaDecimal) }
        // Weight and temperature go through formatters that return null as the extra line.
        category == Category.WEIGHT -> Convert.weight(value, wFrom, wTo).let { out -> formatKitchenWeight(out, wTo.label, useCommaDecimal) }
        else -> Convert.temp(value, tFrom, tTo).let { out -> formatKitchenTemp(out, tTo.label, useCommaDecimal) }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(bigTitle, style = MaterialTheme.typography.headlineSmall)

        // Card for the decimal-separator choice; the two radio buttons behave as one group because
        // both write the same flag.
        ElevatedCard(modifier = Modifier.fillMaxWidth(), elevation = CardDefaults.elevatedCardElevation(defaultElevation = 2.dp)) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Decimal separator", style = MaterialTheme.typography.labelLarge)
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = !useCommaDecimal, onClick = { useCommaDecimal = false })
                        Text("Dot (1.23)")
                    }
                    Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = useCommaDecimal, onClick = { useCommaDecimal = true })
                        Text("Comma (1,23)")
                    }
                }
            }
        }

        // Category changes go only through this callback, so the row itself holds no state.
        CategoryRow(category, { category = it })

        // Raw text is stored exactly as typed and parsed above on each recomposition, so invalid
        // text stays editable and only the result shows the placeholder.
        OutlinedTextField(
            value = input,
            onValueChange = { input = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount") },
            supportingText = { Text(if (useCommaDecimal) "Example: 1,5" else "Example: 1.5") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color(0xFFFFFFFF),
                unfocusedContainerColor = Color(0xFFFDFBF3),
            ),
        )

        // Swap exchanges the two units through a temporary value and leaves the amount as it is,
        // so the same number is then converted in the other direction.
        when (category) {
            Category.VOLUME -> UnitRow(
                leftLabel = "From",
                rightLabel = "To",
                onSwap = { val tmp = vFrom; vFrom = vTo; vTo = tmp },
                leftMenu = { UnitMenu(VolumeUnit.entries, vFrom, { it.label }, { vFrom = it }) },
                rightMenu = { UnitMenu(VolumeUnit.entries, vTo, { it.label }, { vTo = it }) }
            )

            Category.WEIGHT -> UnitRow(
                leftLabel = "From",
                rightLabel = "To",
                onSwap = { val tmp = wFrom; wFrom = wTo; wTo = tmp },
                leftMenu = { UnitMenu(WeightUnit.entries, wFrom, { it.label }, { wFrom = it }) },
                rightMenu = { UnitMenu(WeightUnit.entries, wTo, { it.label }, { wTo = it }) }
            )

            // Temperature menus offer only tempItems, so the filtered Kelvin entries never appear
            // for picking.
            Category.TEMP -> UnitRow(
                leftLabel = "From",
                rightLabel = "To",
                onSwap = { val tmp = tFrom; tFrom = tTo; tTo = tmp },
                leftMenu = { UnitMenu(tempItems, tFrom, { it.label }, { tFrom = it }) },
                rightMenu = { UnitMenu(tempItems, tTo, { it.label }, { tTo = it }) }
            )
        }

        ElevatedCard(modifier = Modifier.fillMaxWidth(), elevation = CardDefaults.elevatedCardElevation(defaultElevation = 6.dp)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Result", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(6.dp))
                Text(resultMain, style = MaterialTheme.typography.headlineLarge)

                // The extra line is omitted when a formatter returns null or blank text, as every
                // weight and temperature formatter does.
                if (!resultExtra.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(resultExtra, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * Segmented row with one button per category; itemShape gets the index and the count so only the
 * outer buttons get rounded ends.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CategoryRow(category: Category, onChange: (Category) -> Unit) {
    // List order sets both the left-to-right order and the index passed to itemShape.
    val items = listOf(Category.VOLUME to "Volume", Category.WEIGHT to "Weight", Category.TEMP to "Temp")
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        items.forEachIndexed { index, (c, label) ->
            SegmentedButton(
                selected = category == c,
                onClick = { onChange(c) },
                shape = SegmentedButtonDefaults.itemShape(index, items.size),
                label = { Text(label) },
            )
        }
    }
}

/**
 * Lays out two labelled unit pickers with a swap button between them. The pickers are passed as
 * composable slots, so the same row serves every unit type.
 */
@Composable
private fun UnitRow(leftLabel: String, rightLabel: String, onSwap: () -> Unit, leftMenu: @Composable () -> Unit, rightMenu: @Composable () -> Unit) {
    // Both columns take weight 1f, so they split equally the width left after the swap button.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Left
        Column(modifier = Modifier.weight(1f)) {
            Text(leftLabel, style = MaterialTheme.typography.labelSmall)
            leftMenu()
        }

        // Swap
        IconButton(onClick = onSwap) { Text("⇄") }

        // Right
        Column(modifier = Modifier.weight(1f)) {
            Text(rightLabel, style = MaterialTheme.typography.labelSmall)
            rightMenu()
        }
    }
}

/**
 * Paints the button surface behind its content in three layers, each drawn over the one before: a
 * three-stop vertical gradient fill, a faint dark rim and a faint white inner highlight.
 */
private fun Modifier.kitchenPillFace(
    radius: Dp = 14.dp,
): Modifier = this.drawBehind {
    // Corner radius in pixels, shared by all three layers so their outlines line up.
    val r = radius.toPx()

    // 1) Flat-poly “paintable” top face (no shadow). Keep it light.
    val faceBrush = Brush.verticalGradient(
        colorStops = *arrayOf(0f to Color(0xFFF1EAD3), 0.45f to Color(0xFFFFFFFF), 1f to Color(0xFFE8DEBF)),
        startY = 0f,
        endY = size.height,
    )

    drawRoundRect(
        brush = faceBrush,
        cornerRadius = CornerRadius(r, r),
    )

    // 2) Subtle inner rim so it reads like a paintable button
    val rim = 1.dp.toPx()
    // A stroke is centred on its path, so insetting by half the stroke width and shrinking by one
    // full width keeps the 1dp rim inside the bounds instead of clipped.
    drawRoundRect(
        color = Color.Black.copy(alpha = 0.10f),
        topLeft = Offset(rim / 2, rim / 2),
        size = Size(size.width - rim, size.height - rim),
        cornerRadius = CornerRadius(r, r),
        style = Stroke(width = rim),
    )

    // 3) Tiny highlight line on top (adds depth without a real shadow)
    drawRoundRect(
        color = Color.White.copy(alpha = 0.18f),
        topLeft = Offset(1.dp.toPx(), 1.dp.toPx()),
        size = Size(size.width - 2.dp.toPx(), size.height - 2.dp.toPx()),
        cornerRadius = CornerRadius(r, r),
        style = Stroke(width = 1.dp.toPx()),
    )
}

/**
 * Draws a static offset shadow behind the button without elevation. Padding comes before
 * drawBehind, so the draw area is the inner box, and the shadow shifted by shadowDx and shadowDy
 * falls into the reserved 2dp instead of past the bounds.
 */
private fun Modifier.kitchenPillDepth(
    radius: Dp = 14.dp,
    shadowDx: Dp = (-2).dp,   // base shadow X
    shadowDy: Dp = 2.dp,      // base shadow Y
): Modifier = this
    // Reserve space so the offset shadow doesn't clip against parents
    .padding(start = 2.dp, bottom = 2.dp)
    .drawBehind {
        val r = radius.toPx()
        val dx = shadowDx.toPx()
        val dy = shadowDy.toPx()

        // Static base shadow
        drawRoundRect(
            color = Color.Black.copy(alpha = 0.08f),
            topLeft = Offset(dx, dy),
            size = Size(size.width, size.height),
            cornerRadius = CornerRadius(r, r),
        )
    }

/**
 * Formats a converted volume as a main line plus an optional note. The trimmed, lowercased target
 * label picks a branch. Each branch keeps the value in that unit within a range and otherwise
 * converts it to a nearby unit, with the note showing the amount in the requested unit. Labels
 * that match no branch fall through to toPlainVolume.
 */
private fun formatKitchenVolume(
    value: Double,
    unitLabel: String,
    useCommaDecimal: Boolean,
): Pair<String, String?> {
    val label = unitLabel.trim()
    // Locale.US keeps lowercasing independent of the device locale, so the string keys below match
    // reliably.
    val key = label.lowercase(Locale.US)
    val absV = abs(value)

    // Use kitchen fractions when it helps, otherwise decimals.
    // If the amount is outside a sensible kitchen range, switch to a better unit.
    return when (key) {
        // --- Metric ---
        "ml" -> when {
            // At 1000 mL and above the value is shown in litres, e.g. 1500 gives "1.5 L".
            absV >= 1000.0 -> {
                val l = value / 1000.0
                formatVolumeDecimal(useCommaDecimal, l) + " L" to
                        ("Requested: ≈ ${formatVolumeDecimal(useCommaDecimal, value)} mL")
            }

            else -> value.toPlainVolume(label, useCommaDecimal)
        }

        "l" -> when {
            // Below 0.01 L the value is multiplied out to millilitres, e.g. 0.005 L gives "5 mL"
            // with the litre amount in the note.
            absV < 0.01 -> { // < 10 mL
                val ml = value * 1000.0
                formatVolumeDecimal(useCommaDecimal, ml) + " mL" to
                        ("Requested: ≈ ${formatVolumeDecimal(useCommaDecimal, value)} L")
            }

            else -> value.toPlainVolume(label, useCommaDecimal)
        }

        // --- US kitchen micro-units ---
        "tsp" -> when {
            // Below 1/8 tsp the value is shown in mL using the teaspoon's ml factor, and the tsp
            // amount stays in the note.
            absV < 0.125 -> { // < 1/8 tsp
                val ml = value * VolumeUnit.Teaspoon.ml
                formatVolumeDecimal(useCommaDecimal, ml) + " mL" to
                        ("Too small for tsp (≈ ${formatVolumeDecimal(useCommaDecimal, value)} tsp)")
            }
            // Checked before the 24-tsp case, which would otherwise catch it too; at 48 tsp per
            // cup, 240 tsp gives "5 cup".
            absV >= 192.0 -> { // >= 0.25 U.S. gallon
                val cups = value / 48.0
                formatVolumeFracOrDec(useCommaDecimal, cups, "cup", allowedDenoms = intArrayOf(2, 3, 4, 8, 16)) to
                        ("Too large for tsp (≈ ${formatVolumeDecimal(useCommaDecimal, value)} tsp)")
            }
            // Between 24 and 192 tsp the value becomes tablespoons at 3 tsp each, e.g. 25.5 tsp
            // gives "8 1/2 tbsp" with the note "Large in tsp (≈ 25.5 tsp)".
            absV >= 24.0 -> {
                val tbsp = value / 3.0
                formatVolumeFracOrDec(useCommaDecimal, tbsp, "tbsp", allowedDenoms = intArrayOf(2, 4, 8)) to
                        ("Large in tsp (≈ ${formatVolumeDecimal(useCommaDecimal, value)} tsp)")
            }
            else -> value.toPlainVolume(label, useCommaDecimal)
        }

        "tbsp" -> when {
            // Below 1/8 tbsp the value becomes teaspoons; e.g. 0.1 tbsp is 0.3 tsp, printed as
            // "5/16 tsp" because 5/16 is within 0.02 of 0.3.
            absV < 0.125 -> { // < 1/8 tbsp
                val tsp = value * 3.0
                formatVolumeFracOrDec(useCommaDecimal, tsp, "tsp", allowedDenoms = intArrayOf(2, 4, 8, 16)) to
                        ("Too small for tbsp (≈ ${formatVolumeDecimal(useCommaDecimal, value)} tbsp)")
            }
            // At 64 tbsp and above the value is shown in cups at 16 tbsp each, e.g. 72 tbsp gives
            // "4 1/2 cup".
            absV >= 64.0 -> { // >= 4 cups
                val cups = value / 16.0
                formatVolumeFracOrDec(useCommaDecimal, cups, "cup", allowedDenoms = intArrayOf(2, 3, 4, 8, 16)) to
                        ("Too large for tbsp (≈ ${formatVolumeDecimal(useCommaDecimal, value)} tbsp)")
            }
            else -> value.toPlainVolume(label, useCommaDecimal)
        }

        "fl oz", "fl. oz", "floz" -> when {
            // Tiny fluid-ounce amounts become tablespoons at 2 per fl oz; the note repeats the
            // label as given, in whichever spelling matched.
            absV < 0.125 -> {
                val tbsp = value * 2.0
                formatVolumeFracOrDec(useCommaDecimal, tbsp, "tbsp", allowedDenoms = intArrayOf(2, 4, 8)) to
                        ("Too small for fl oz (≈ ${formatVolumeDecimal(useCommaDecimal, value)} $label)")
            }
            // At 64 fl oz and above the value is shown in cups at 8 fl oz each, e.g. 100 fl oz
            // gives "12 1/2 cup".
            absV >= 64.0 -> { // >= 8 cups
                val cups = value / 8.0
                formatVolumeFracOrDec(useCommaDecimal, cups, "cup", allowedDenoms = intArrayOf(2, 3, 4, 8, 16)) to
                        ("Too large for fl oz (≈ ${formatVolumeDecimal(useCommaDecimal, value)} $label)")
            }
            else -> value.toPlainVolume(label, useCommaDecimal)
        }

        // --- US cups ---
        "cup" -> when {
            // Below 1/16 cup the value drops to tbsp, then tsp, then mL, taking the first that
            // reaches at least a quarter unit; e.g. 0.03125 cup is 0.5 tbsp and prints as "1/2
            // tbsp".
            absV < 0.0625 -> { // < 1/16 cup
                val tbsp = value * 16.0
                val tsp = value * 48.0
                val ml = value * VolumeUnit.CupUS.ml
                when {
                    abs(tbsp) >= 0.25 ->
                        formatVolumeFracOrDec(useCommaDecimal, tbsp, "tbsp", allowedDenoms = intArrayOf(2, 4, 8)) to
                                ("Too small for cups (≈ ${formatVolumeDecimal(useCommaDecimal, value)} cup)")
                    abs(tsp) >= 0.25 ->
                        formatVolumeFracOrDec(useCommaDecimal, tsp, "tsp", allowedDenoms = intArrayOf(2, 4, 8, 16)) to
                                ("Too small for cups (≈ ${formatVolumeDecimal(useCommaDecimal, value)} cup)")
                    else ->
                        formatVolumeDecimal(useCommaDecimal, ml) + " mL" to
                                ("Too small for cups (≈ ${formatVolumeDecimal(useCommaDecimal, value)} cup)")
                }
            }
            // At 16 cups and above the value is shown in quarts at 4 cups each, e.g. 18 cups gives
            // "4 1/2 qt".
            absV >= 16.0 -> { // >= 1 US gallon
                val qt = value / 4.0
                formatVolumeFracOrDec(useCommaDecimal, qt, "qt", allowedDenoms = intArrayOf(2, 4, 8)) to
                        ("Too large for cups (≈ ${formatVolumeDecimal(useCommaDecimal, value)} cup)")
            }
            else -> value.toPlainVolume(label, useCommaDecimal)
        }

        else -> value.toPlainVolume(label, useCommaDecimal)
    }
}

/** The value in its own unit, as a kitchen fraction where the unit has fractions. */
private fun Double.toPlainVolume(
    unitLabel: String,
    useCommaDecimal: Boolean,
): Pair<String, String?> {
    // Denominators are chosen by the exact trimmed label, with no lowercasing, so any label
    // outside these cases prints as a plain decimal with no note.
    val allowedDenoms = when (unitLabel) {
        "pt", "qt", "tbsp", "fl oz" -> intArrayOf(2, 4, 8)
        "cup" -> intArrayOf(2, 3, 4, 8, 16)
        "tsp" -> intArrayOf(2, 4, 8, 16)
        else -> null
    }
    // Main text and note use the same denominators, so the note appears exactly when a fraction
    // was printed.
    return formatVolumeFracOrDec(useCommaDecimal, this, unitLabel, allowedDenoms) to
            formatVolumeFracExtra(useCommaDecimal, this, unitLabel, allowedDenoms)
}

/**
 * One decimal with trailing zeros dropped, e.g. 2.0 gives "2" and 1.5 stays "1.5".
 */
private fun formatVolumeDecimal(
    useCommaDecimal: Boolean,
    v: Double,
    decimals: Int = 1,
): String = formatDecimal(v, decimals, useCommaDecimal, stripTrailingZeros = true)

/**
 * Prefers a kitchen fraction and falls back to one-decimal text when no denominators are given or
 * no fraction fits.
 */
private fun formatVolumeFracOrDec(
    useCommaDecimal: Boolean,
    v: Double,
    outLabel: String,
    allowedDenoms: IntArray?,
): String {
    if (allowedDenoms == null) return formatVolumeDecimal(useCommaDecimal, v) + " " + outLabel
    val frac = v.toMixedFractionApprox(allowedDenoms = allowedDenoms)
    return (frac ?: formatVolumeDecimal(useCommaDecimal, v)) + " " + outLabel
}

/**
 * Returns the decimal reading only alongside a printed fraction, e.g. "≈ 1.3 cup" next to "1 1/3
 * cup" for 1.33, and null otherwise.
 */
private fun formatVolumeFracExtra(
    useCommaDecimal: Boolean,
    v: Double,
    outLabel: String,
    allowedDenoms: IntArray?,
): String? {
    if (allowedDenoms == null) return null
    val frac = v.toMixedFractionApprox(allowedDenoms = allowedDenoms)
    return if (frac != null) "≈ ${formatVolumeDecimal(useCommaDecimal, v)} $outLabel" else null
}

private fun formatKitchenWeight(
    value: Double,
    outLabel: String,
    useCommaDecimal: Boolean,
): Pair<String, String?> {
    // Grams get whole numbers and other labels one decimal. Trailing zeros are kept here, so a
    // value of 2 in a non-gram unit reads "2.0" before the label.
    val decimals = if (outLabel.trim().equals("g", ignoreCase = true)) 0 else 1
    return formatDecimal(value, decimals, useCommaDecimal) + " " + outLabel to null
}

private fun formatKitchenTemp(
    value: Double,
    outLabel: String,
    useCommaDecimal: Boolean,
): Pair<String, String?> {
    // One decimal with trailing zeros stripped, e.g. 212.0 gives "212" before the label.
    return formatDecimal(value, 1, useCommaDecimal, stripTrailingZeros = true) + " " + outLabel to null
}

/**
 * Formats under Locale.US so the device locale can't change the separator, then swaps the dot for
 * a comma only in comma mode.
 */
private fun formatDecimal(
    value: Double,
    decimals: Int,
    useCommaDecimal: Boolean,
    stripTrailingZeros: Boolean = false,
): String {
    val pattern = "%.${decimals}f"
    var s = String.format(Locale.US, pattern, value)

    if (stripTrailingZeros) {
        // Zeros go first, then a bare trailing dot, so "3.0" becomes "3." and then "3", while
        // "2.5" is unchanged.
        s = s.trimEnd('0').trimEnd('.')
    }

    return if (useCommaDecimal) s.replace('.', ',') else s
}

/**
 * Approximates the fractional part with the allowed denominator of smallest error and returns a
 * mixed number such as "1 1/3". It returns null when the best error exceeds maxErr or the value is
 * whole or near-whole; callers then fall back to decimal text.
 */
private fun Double.toMixedFractionApprox(
    allowedDenoms: IntArray,
    maxErr: Double = 0.02,
): String? {
    // The sign is split off so the search runs on the absolute value, e.g. -1.5 gives "-1 1/2".
    val sign = if (this < 0) "-" else ""
    val x = abs(this)

    val whole = floor(x).toInt()
    val frac = x - whole

    var bestNum = 0
    var bestDen = 1
    var bestErr = Double.MAX_VALUE

    // Worked case 1.33 with denominators 2, 3, 4, 8 and 16: the fraction 0.33 gives errors of
    // about 0.17, 0.003, 0.08, 0.045 and 0.018, so 1/3 wins. The strict comparison keeps the
    // earlier denominator on a tie.
    for (den in allowedDenoms) {
        val num = (frac * den).roundToInt()
        val approx = num.toDouble() / den.toDouble()
        val err = abs(frac - approx)
        if (err < bestErr) {
            bestErr = err
            bestNum = num
            bestDen = den
        }
    }
    if (bestErr > maxErr) return null

    // If fraction rounds to 1, carry into whole
    var w = whole
    // A fraction that rounds to a whole carries over, e.g. 2.99 with denominator 2 gives 2/2, so w
    // becomes 3 and the numerator clears.
    if (bestNum == bestDen) {
        w += 1
        bestNum = 0
    }

    // A zero numerator means a whole or near-whole value. Null here makes callers print the
    // decimal, so 2.99 shows as "3" rather than a fraction.
    if (bestNum == 0) return null

    // Reduces the fraction, e.g. 4/8 becomes 1/2.
    val g = gcd(bestNum, bestDen)
    bestNum /= g
    bestDen /= g

    return if (w == 0) "$sign$bestNum/$bestDen" else "$sign$w $bestNum/$bestDen"
}

/**
 * Euclid's algorithm on absolute values. For 6 and 16 the pairs run 6,16 then 16,6 then 6,4 then
 * 4,2 then 2,0, giving 2. When both inputs are zero it returns 1 rather than 0.
 */
private fun gcd(a: Int, b: Int): Int {
    var x = abs(a)
    var y = abs(b)
    while (y != 0) {
        val t = x % y
        x = y
        y = t
    }
    return if (x == 0) 1 else x
}

// Accepts: 1, 1.5, 1,5, 33.8 (default dot), plus "normal" grouping separators.
// Key rule: in DOT mode, treat "." as decimal and remove ",". In COMMA mode, treat "," as decimal and remove ".".
private fun parseDecimal(raw: String, useCommaDecimal: Boolean): Double? {
    // Blank input returns null, which the screen shows as the invalid-number message.
    val s0 = raw.trim()
    if (s0.isEmpty()) return null

    // Strip whitespace
    val s1 = s0.replace(Regex("\\s"), "")

    // Normalize common alternate dot glyphs to '.'
    val s2 = s1
        .replace('\u00B7', '.')
        .replace('\u2219', '.')
        .replace('\uFF0E', '.')
        .replace('\u066B', '.') // Arabic decimal separator

    // Whichever mark is not the decimal is dropped as a group separator, so dot mode turns
    // "1,234.5" into "1234.5" and comma mode turns "1.234,5" into "1234.5".
    val cleaned = if (useCommaDecimal) {
        // Group separator is '.', decimal is ','
        s2.replace(".", "").replace(',', '.')
    } else {
        // Group separator is ',', decimal is '.'
        s2.replace(",", "")
    }

    // Tiny UX safety: allow ".5" / "-.5" / "+.5" to behave like "0.5"
    val fixed = when {
        // A leading bare decimal gets a zero, so comma mode ",5" becomes ".5" and then "0.5".
        cleaned.startsWith("-.") -> cleaned.replaceFirst("-.", "-0.")
        cleaned.startsWith("+.") -> cleaned.replaceFirst("+.", "+0.")
        cleaned.startsWith(".") -> "0$cleaned"
        else -> cleaned
    }

    // Anything left that is not a number yields null.
    return fixed.toDoubleOrNull()
}

/**
 * Generic drop-down picker: a pill button showing the selected label opens a menu of all items,
 * and picking one reports it through onPick and closes the menu. Only the open state and the
 * button's measured size live here; the selection itself stays with the caller.
 */
@Composable
private fun <T> UnitMenu(
    items: List<T>,
    selected: T,
    labelOf: (T) -> String,
    onPick: (T) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // Button width in pixels from onSizeChanged, converted to dp below so the menu matches the
    // button; it stays zero until the first layout.
    var anchorSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current

    // The outer Box is the menu's parent, so DropdownMenu opens at the button's position.
    Box {

        // --- The pill button ---
        Box(modifier = Modifier.fillMaxWidth().kitchenPillDepth()) {
            // Container colour and border are removed so only the two drawBehind layers form the
            // visible pill.
            OutlinedButton(
                onClick = { expanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { anchorSize = it }
                    .kitchenPillFace(14.dp),

                // Button container is transparent; pill face draws the surface
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                ),
                border = null,
            ) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text(
                        text = labelOf(selected),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // --- Menu, as wide as the button ---
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(with(density) { anchorSize.width.toDp() }),
        ) {
            // Each item closes the menu after reporting the pick, so the next open starts from a
            // collapsed state.
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(labelOf(item)) },
                    onClick = {
                        onPick(item)
                        expanded = false
                    },
                )
            }
        }
    }
}
