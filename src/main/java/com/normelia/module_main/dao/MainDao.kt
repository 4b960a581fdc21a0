package com.normelia.module_main.dao

object MainDao {
}
