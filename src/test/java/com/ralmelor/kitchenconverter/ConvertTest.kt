/*
 * Checks the factor tables and the temperature formulas directly against known kitchen ratios and
 * fixed points, using floating-point tolerances.
 */
package com.ralmelor.kitchenconverter

import org.junit.Assert.assertEquals
import org.junit.Test

class ConvertTest {
    @Test
    fun volumeAndWeightFactors() {
        assertEquals(3.0, Convert.volume(1.0, VolumeUnit.Tablespoon, VolumeUnit.Teaspoon), 1e-9)
        assertEquals(2.0, Convert.volume(1.0, VolumeUnit.FluidOunceUS, VolumeUnit.Tablespoon), 1e-9)
        assertEquals(8.0, Convert.volume(1.0, VolumeUnit.CupUS, VolumeUnit.FluidOunceUS), 1e-9)
        assertEquals(0.5, Convert.volume(1.0, VolumeUnit.CupUS, VolumeUnit.PintUS), 1e-9)
        assertEquals(4.0, Convert.volume(1.0, VolumeUnit.QuartUS, VolumeUnit.CupUS), 1e-9)
        // One quart is 4 × 236.5882365, which gives 946.352946 mL.
        assertEquals(946.352946, Convert.volume(1.0, VolumeUnit.QuartUS, VolumeUnit.Milliliter), 1e-9)
        assertEquals(1000.0, Convert.volume(1.0, VolumeUnit.Liter, VolumeUnit.Milliliter), 1e-9)
        assertEquals(16.0, Convert.weight(1.0, WeightUnit.Pound, WeightUnit.Ounce), 1e-9)
        // 1000 / 453.59237 is 2.2046226218…, so the expected value is rounded to 8 places and the
        // tolerance is loosened to 1e-8.
        assertEquals(2.20462262, Convert.weight(1.0, WeightUnit.Kilogram, WeightUnit.Pound), 1e-8)
    }

    @Test
    fun temperatureBothWays() {
        assertEquals(212.0, Convert.temp(100.0, TempUnit.Celsius, TempUnit.Fahrenheit), 1e-9)
        // −40 is where the Celsius and Fahrenheit scales meet, so a wrong offset or factor would
        // show up here.
        assertEquals(-40.0, Convert.temp(-40.0, TempUnit.Fahrenheit, TempUnit.Celsius), 1e-9)
        assertEquals(0.0, Convert.temp(32.0, TempUnit.Fahrenheit, TempUnit.Celsius), 1e-9)
        // 32 °F is 0 °C, and adding 273.15 gives Kelvin.
        assertEquals(273.15, Convert.temp(32.0, TempUnit.Fahrenheit, TempUnit.Kelvin), 1e-9)
        assertEquals(-273.15, Convert.temp(0.0, TempUnit.Kelvin, TempUnit.Celsius), 1e-9)
    }
}
