package com.mivorio.dev679836.app722924;

import unnamed.TrackMetadata;
import unnamed.TrackMetadataListener;

final class Audio242095$17 implements TrackMetadataListener
{
	final Audio242095 audio;
	final AudioItem item;

	Audio242095$17(Audio242095 audio1, AudioItem audioitem)
	{
		audio = audio1;
		item = audioitem;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata metadata)
	{
		// Dialog 3 is removed before dialog 2 is shown with the filled fields.
		audio.removeDialog(3);
		Audio242095.access$7000(audio);
		audio.trackInfoTitle = item.title;
		// Without metadata the fields are cleared, so no previous track's values remain.
		if(metadata != null)
		{
			audio.trackInfoArtist = metadata.artist;
			audio.trackInfoAlbum = metadata.album;
			audio.trackInfoYear = metadata.year;
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio242095.access$6800(audio);
		// Set before showDialog so the flag is already true when the dialog is created.
		audio.showingTrackInfo = true;
		Audio242095.access$7300(audio);
		audio.showDialog(2);
	}
}
