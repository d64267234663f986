package com.ralterix.bc.translation.network

/** The pages of the document translation screen: pick a file, see it, translate it. */
enum class DocPageState { Upload, Preview, Translating }
