/*
 * Payload-free event asking for movie playback to pause; its type is the whole signal.
 */
package com.calmevel.zilihj.event;

public class PauseMovieEvent {
    public PauseMovieEvent(){

    }
}
