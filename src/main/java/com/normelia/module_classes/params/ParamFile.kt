/*
 * Mutable holder of one file's guid, name, path, audio duration and first image, each defaulting
 * to empty or zero.
 */
package com.normelia.module_classes.params

data class ParamFile(
	var guid              : String = "",
	var name              : String = "",
	var path              : String = "",
	var audioDuration     : Long = 0,
	var firstImage        : String = ""

)
