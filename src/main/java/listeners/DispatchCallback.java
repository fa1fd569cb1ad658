package listeners;

import java.io.File;

import download.Downloader;
import model.Config;
import model.Rules;

/**
 * Hands a result on to its target. Kind 1 gives a rule (the target) its Config (the argument) and
 * its file; kind 5 carries a feed request (the argument) for its binder (the target).
 */
public final class DispatchCallback implements Downloader.Listener {
	public final Object target;
	public final int kind;
	public final Object argument;

	public DispatchCallback(Object target, int kind, Object argument) {
		this.target = target;
		this.kind = kind;
		this.argument = argument;
	}

	@Override
	public void onFile(File file) {
		// The target is treated as a Rule and the argument as a Config, as kind 1 describes.
		Rules.Rule rule = (Rules.Rule) target;
		rule.config = (Config) argument;
		// The config is written first, so a thread that sees this volatile file also sees the
		// config.
		rule.file = file;
	}
}
