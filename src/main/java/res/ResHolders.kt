package res

/** Layouts, ids, colours, drawables and strings the settings screens name. */
object ResLayouts {
    val feedback = R.layout.activity_pic_feedback
}

object ResIds {
    val feedbackLayout = R.id.feedbackLayout
    val fragmentContainer = R.id.fragmentContainer
    val topBar = R.id.feedbackTop
    val contentInput = R.id.feedbackContent
    val backButton = R.id.feedbackBack
    val submitButton = R.id.feedbackSubmit
    val feedbackPanel = R.id.feedbackForm
    val switchedPanel = R.id.feedbackSuccess
}

object ResColors {
    val statusBar = R.color.app_primary
}

object ResDrawables {
    val logo = R.drawable.ic_app_icon
}

object ResStrings {
    val defaultAppName = R.string.app_name
}
