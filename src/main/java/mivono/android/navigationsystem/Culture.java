package mivono.android.navigationsystem;

import java.util.Locale;

/**
 * The user's language and region, passed to the engine as a tag such as "en-US".
 */
final class Culture {
	private final Locale locale;

	private Culture(Locale locale) {
		this.locale = locale;
	}

	static Culture getCurrentCulture() {
		return new Culture(Locale.getDefault());
	}

	String getName() {
		return locale.toLanguageTag();
	}
}
