/*
 * Callback that receives a result wrapped in the Json helper.
 */
package com.NormeLio.plugin.common;

public interface ICallBack
	{
		public void result(Json js); 			
	}
