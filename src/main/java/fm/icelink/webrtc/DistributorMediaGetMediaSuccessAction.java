/*
 * Turns a get-media success callback into a call to getMediaSuccess on the stored
 * DistributorMedia, discarding any exception that call throws.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class DistributorMediaGetMediaSuccessAction extends SingleAction<GetMediaSuccessArgs>
{
	final DistributorMedia enclosing;
	final DistributorMedia media;
	
DistributorMediaGetMediaSuccessAction(DistributorMedia enclosing, DistributorMedia media)
{
	this.enclosing = enclosing;
	this.media = media;
}

public void invoke(GetMediaSuccessArgs results)
{
	try
	{
		media.getMediaSuccess(results);
	}
	catch (Exception ex)
	{
	}
}
}
