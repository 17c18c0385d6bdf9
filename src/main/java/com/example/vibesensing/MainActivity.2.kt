package com.example.vibesensing

/**
 * Keyed by display name, in alphabetical order, which mapOf keeps when iterated. The first value
 * reads as density in kg/m³ (Steel 7800, Aluminum 2700) and the second is a hex colour string.
 */
val materialDensities = mapOf(
    "ABS" to MaterialData(1040.0, "#CCCCCC"),
    "Acrylic" to MaterialData(1200.0, "#D1E0FF"),
    "Aerogel" to MaterialData(3.0, "#E0FFFF"),
    "Aluminum" to MaterialData(2700.0, "#B0B0B0"),
    "Brass" to MaterialData(8500.0, "#FFD700"),
    "Bronze" to MaterialData(8800.0, "#CD7F32"),
    "Copper" to MaterialData(8900.0, "#B87333"),
    "Delrin" to MaterialData(1410.0, "#F5F5F5"),
    "Foam Closed Cell" to MaterialData(60.0, "#EFEFEF"),
    "Foam Open Cell" to MaterialData(30.0, "#DFDFDF"),
    "Glass" to MaterialData(2500.0, "#A0C8F0"),
    "Hardwood" to MaterialData(800.0, "#8B4513"),
    "HDPE" to MaterialData(950.0, "#F8F8FF"),
    "PETG" to MaterialData(1270.0, "#D0D0FF"),
    "PLA" to MaterialData(1250.0, "#FFD8E0"),
    "Resin" to MaterialData(1200.0, "#C8C8FF"),
    "Softwood" to MaterialData(600.0, "#DEB887"),
    "Steel" to MaterialData(7800.0, "#888888"),
    "Titanium" to MaterialData(4500.0, "#A9A9A9"),
    "Tungsten" to MaterialData(19300.0, "#4F4F4F")
)
