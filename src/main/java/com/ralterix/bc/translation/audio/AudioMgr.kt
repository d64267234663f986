/*
 * Keeps at most one MediaPlayer in player: startPlayVoice stops the previous one and prepares the
 * URL asynchronously, and the callbacks report start, end or error. Each path that ends playback
 * releases the player through release(mp).
 */
package com.ralterix.bc.translation.audio

import android.media.AudioAttributes
import android.media.MediaPlayer

/** Plays one speech URL at a time. */
object AudioMgr {
    interface PlayCallback {
        fun onSuccess()
        fun onError(error: String)
        fun onPlayOver()
    }

    private var player: MediaPlayer? = null

    fun startPlayVoice(url: String, callback: PlayCallback) {
        stopPlay()
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
            mp.setDataSource(url)
            mp.setOnPreparedListener { it.start(); callback.onSuccess() }
            mp.setOnCompletionListener { release(it); callback.onPlayOver() }
            // Returning true marks the error as handled, so the completion listener does not also
            // run.
            mp.setOnErrorListener { p, what, extra -> release(p); callback.onError("$what/$extra"); true }
            mp.prepareAsync()
        } catch (e: Exception) {
            release(mp)
            callback.onError(e.message ?: e.toString())
        }
    }

    fun stopPlay() {
        player?.let { if (it.isPlaying) it.stop(); release(it) }
    }

    fun release() = stopPlay()

    private fun release(mp: MediaPlayer) {
        mp.release()
        // The identity check keeps a late callback from an old player from clearing a newer one
        // started since.
        if (player === mp) player = null
    }
}
