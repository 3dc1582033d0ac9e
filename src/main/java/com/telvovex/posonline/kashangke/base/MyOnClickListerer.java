/*
 * Callback that receives a clicked item as a plain Object.
 */
package com.telvovex.posonline.kashangke.base;

public interface MyOnClickListerer {
	void onClick(Object obj);
}
