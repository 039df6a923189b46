package com.selmemex.mobilesdk.core

sealed class ConsentModel
