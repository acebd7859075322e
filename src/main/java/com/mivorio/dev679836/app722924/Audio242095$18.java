package com.mivorio.dev679836.app722924;

/**
 * Fills the same fields as the metadata listener, but with empty metadata.
 */
final class Audio242095$18
	implements Runnable
{
	final Audio242095 audio;
	final AudioItem item;

	Audio242095$18(Audio242095 audio1, AudioItem audioitem)
	{
		audio = audio1;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio242095.access$7000(audio);
		// Here access$7300 runs before the fields are set, not after.
		Audio242095.access$7300(audio);
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio242095.access$6800(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
