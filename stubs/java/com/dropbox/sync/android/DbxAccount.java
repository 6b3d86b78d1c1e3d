// Stand-in for the Dropbox Sync API's DbxAccount: a linked account of the local stand-in cloud.
package com.dropbox.sync.android;

public class DbxAccount {

	DbxAccount() {
	}
}
