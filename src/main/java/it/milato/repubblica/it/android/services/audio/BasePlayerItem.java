package it.milato.repubblica.it.android.services.audio;

/**
 * One playable stream: the title shown in the player notification, the source URL given to the
 * MediaPlayer, an optional id and the kind of playback. An item is an on-demand recording unless
 * told otherwise, so pausing it keeps its position.
 */
public class BasePlayerItem {

	private String title;
	private String source;
	private String id;
	private StreamPlayerService.PlayInfoType playInfoType = StreamPlayerService.PlayInfoType.RELOADED;

	public BasePlayerItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getId() {
		return id;
	}

	public StreamPlayerService.PlayInfoType getPlayInfoType() {
		return playInfoType;
	}
}
