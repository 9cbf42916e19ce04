package com.valletor.worldtimeplanner;

// Interface to notify back when google calendar API init. is completed
interface CalendarAPIInitInterface {
    /**
     * Takes no arguments, so no success or failure status is passed back.
     */
    public void OnGoogleCalInitCompleted();
}
