package talvimex.sip.models;

import java.io.Serializable;

/**
 * The newest version the server offers: its number, the url of its package and what it changes.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The file name the package is saved under: the last part of the url. */
	public String getName() {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
