package com.seltemex.picturekeeperlibrary.main.onboarding
