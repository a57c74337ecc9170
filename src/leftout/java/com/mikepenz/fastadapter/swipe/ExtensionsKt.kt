package com.mikepenz.fastadapter.swipe
