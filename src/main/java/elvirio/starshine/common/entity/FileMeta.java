/*
 * Holds the details of one uploaded file as a plain bean: its name, its size in bytes, its URL, a
 * success flag and a state text, each read and written only through its getter and setter.
 */
package elvirio.starshine.common.entity;

/**
 * 上传文件信息
 */
public class FileMeta {

	private String name;
	private long size;
	private String url;
	private boolean success;
	private String fileState;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getFileState() {
		return fileState;
	}

	public void setFileState(String fileState) {
		this.fileState = fileState;
	}
}
