/*
 * Metadata listener that closes the loading dialog and fills the track info fields from the
 * metadata that arrived, using the item's title and description. It then replaces any open track
 * info dialog with a new one.
 */
package com.mivorio.dev679836.app722924;

import unnamed.TrackMetadata;
import unnamed.TrackMetadataListener;

final class Audio242095_TrackMetadataListener implements TrackMetadataListener
{
	final Audio242095 audio;
	final AudioItem item;

	Audio242095_TrackMetadataListener(Audio242095 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata metadata)
	{
		// The loading dialog is removed before the info dialog is shown with the filled fields.
		audio.removeDialog(Audio242095.DIALOG_LOADING_TRACK_INFO);
		Audio242095.dropTrackInfoTask(audio);
		audio.trackInfoTitle = item.title;
		// With null metadata, artist, album and year are blank, so the dialog still opens with the
		// title and description.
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
		Audio242095.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		// The older track info dialog is removed only after the fields are filled, just before
		// showDialog.
		Audio242095.removeTrackInfoDialog(audio);
		audio.showDialog(Audio242095.DIALOG_TRACK_INFO);
	}
}
