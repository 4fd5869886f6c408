/*
 * Callback the app wall view calls after a tap completes.
 */
package com.NormeLio.plugin;

public interface IClickListener
	{
		void onClick();
	}
