/*
 * Runnable that shows the track info dialog for an item with no fetched metadata. It closes the
 * loading dialog, fills in only the item's title and description, and blanks the other fields.
 */
package com.mivorio.dev679836.app722924;

final class Audio242095_EmptyTrackInfo
	implements Runnable
{
	final Audio242095 audio;
	final AudioItem item;

	Audio242095_EmptyTrackInfo(Audio242095 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(Audio242095.DIALOG_LOADING_TRACK_INFO);
		Audio242095.dropTrackInfoTask(audio);
		// Here removeTrackInfoDialog runs before the fields are set, not after.
		Audio242095.removeTrackInfoDialog(audio);
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio242095.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		// showingTrackInfo is set before showDialog, so the flag is already true when the dialog
		// appears.
		audio.showDialog(Audio242095.DIALOG_TRACK_INFO);
	}
}
