/*
 * Wraps an API result's content with an error flag; the private constructor leaves the two
 * factories as the only way in, and error results carry null content.
 */
package jp.co.nordalio.pos.model;

public class ApiResultModel<T> {

	private T content;
	private boolean isError;

	private ApiResultModel(T content, boolean isError) {
		this.content = content;
		this.isError = isError;
	}

	public static <T> ApiResultModel<T> createSuccessResult(T content) {
		return new ApiResultModel<T>(content, false);
	}

	public static <T> ApiResultModel<T> createErrorResult() {
		return new ApiResultModel<T>(null, true);
	}

	public T getContent() {
		return content;
	}

	public boolean isError() {
		return isError;
	}


}
