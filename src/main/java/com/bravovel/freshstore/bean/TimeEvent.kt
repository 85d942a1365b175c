package com.bravovel.freshstore.bean

/** Posted on the event bus once a second by CountdownRegistry's ticker; countdowns refresh on it. */
class TimeEvent
