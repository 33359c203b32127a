/*
 * Holds the unit tables and the conversion arithmetic used by the converter. Volume and weight
 * units each carry a factor to one base unit, so any pair converts in one multiply and divide.
 * Temperature has no single factor, so it goes through Celsius first.
 */
package com.ralmelor.kitchenconverter

internal enum class Category { VOLUME, WEIGHT, TEMP }

/** US kitchen measures, each with its size in millilitres. */
internal enum class VolumeUnit(val label: String, val ml: Double) {
    Milliliter("mL", 1.0),
    Liter("L", 1000.0),
    /**
     * Tablespoon, fluid ounce, pint and quart are multiples of teaspoon or cup, so ratios such as
     * 3 tsp per tbsp stay exact.
     */
    Teaspoon("tsp", 4.92892159375),
    Tablespoon("tbsp", 3 * 4.92892159375),
    FluidOunceUS("fl oz", 6 * 4.92892159375),
    CupUS("cup", 236.5882365),
    PintUS("pt", 2 * 236.5882365),
    QuartUS("qt", 4 * 236.5882365),
}

internal enum class WeightUnit(val label: String, val grams: Double) {
    Gram("g", 1.0),
    Kilogram("kg", 1000.0),
    Ounce("oz", 28.349523125),
    Pound("lb", 453.59237),
}

internal enum class TempUnit(val label: String) {
    Celsius("°C"),
    Fahrenheit("°F"),
    Kelvin("K"),
}

internal object Convert {
    /**
     * Example: 1 cup to fl oz is 1 × 236.5882365 / 29.5735295625, which gives 8.
     */
    fun volume(value: Double, from: VolumeUnit, to: VolumeUnit): Double = value * from.ml / to.ml

    fun weight(value: Double, from: WeightUnit, to: WeightUnit): Double = value * from.grams / to.grams

    fun temp(value: Double, from: TempUnit, to: TempUnit): Double {
        // Both steps go through Celsius, so each unit needs one formula in and one out. Example:
        // −40 °F becomes −40 °C, then stays −40 in Fahrenheit.
        val celsius = when (from) {
            TempUnit.Celsius -> value
            TempUnit.Fahrenheit -> (value - 32) * 5 / 9
            TempUnit.Kelvin -> value - 273.15
        }
        return when (to) {
            TempUnit.Celsius -> celsius
            TempUnit.Fahrenheit -> celsius * 9 / 5 + 32
            TempUnit.Kelvin -> celsius + 273.15
        }
    }
}
