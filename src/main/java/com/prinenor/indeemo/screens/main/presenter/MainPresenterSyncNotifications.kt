package com.prinenor.indeemo.screens.main.presenter
