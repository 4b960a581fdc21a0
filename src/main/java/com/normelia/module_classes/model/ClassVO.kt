/*
 * Declares an empty class with no fields or behaviour.
 */
package com.normelia.module_classes.model

class ClassVO
