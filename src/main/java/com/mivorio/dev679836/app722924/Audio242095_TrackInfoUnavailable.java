/*
 * Ends a track info load that yields nothing by removing the loading dialog and showing a long
 * toast.
 */
package com.mivorio.dev679836.app722924;

import android.widget.Toast;

final class Audio242095_TrackInfoUnavailable
	implements Runnable
{
	/**
	 * The activity owns the dialog and also serves as the toast's context.
	 */
	final Audio242095 audio;

	Audio242095_TrackInfoUnavailable(Audio242095 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(Audio242095.DIALOG_LOADING_TRACK_INFO);
		Toast.makeText(audio, 0x7f0d0149, Toast.LENGTH_LONG).show();
	}
}
