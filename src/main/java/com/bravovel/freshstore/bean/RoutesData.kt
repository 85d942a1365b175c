/*
 * The path runs from routes to legs to steps. Each step holds a start point and an end point,
 * whose lat and lng start at 0.0.
 */
package com.bravovel.freshstore.bean

/** The answer of the maps directions service: routes, each of legs with a distance and steps. */
class RoutesData {
    var status: String? = null
    var routes: List<Route>? = null

    class Route {
        var legs: List<Leg>? = null
    }

    class Leg {
        var distance: TextValue? = null
        var steps: List<Step>? = null
    }

    class TextValue {
        var text: String? = null
        /**
         * value is the distance as a number and text its display form; value starts at 0.
         */
        var value: Long = 0
    }

    class Step {
        var start_location: LatLngValue = LatLngValue()
        var end_location: LatLngValue = LatLngValue()
    }

    class LatLngValue {
        var lat: Double = 0.0
        var lng: Double = 0.0
    }
}
