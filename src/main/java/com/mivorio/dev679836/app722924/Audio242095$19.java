package com.mivorio.dev679836.app722924;

import android.widget.Toast;

final class Audio242095$19
	implements Runnable
{
	final Audio242095 audio;

	Audio242095$19(Audio242095 audio1)
	{
		audio = audio1;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(audio, 0x7f0d0149, 1).show();
	}
}
