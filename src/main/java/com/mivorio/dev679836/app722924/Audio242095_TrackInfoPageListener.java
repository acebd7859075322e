/*
 * ContentLoader listener for an item's track info page. It records the string passed with status
 * codes -3 or -1 on the activity, and hands loaded content to showLoadedTrackInfo.
 */
package com.mivorio.dev679836.app722924;

import unnamed.ContentLoader;
import unnamed.LoadedContent;

final class Audio242095_TrackInfoPageListener implements ContentLoader.Listener
{
	final Audio242095 audio;
	final AudioItem item;

	Audio242095_TrackInfoPageListener(Audio242095 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStatus(String s, int i)
	{
		// Other status codes are ignored.
		if(i == -3 || i == -1)
		{
			audio.lastBadHtml = s;
		}
	}

	@Override
	public final void onLoaded(LoadedContent content)
	{
		Audio242095.showLoadedTrackInfo(audio, item, content);
	}
}
