package vision.text.proto;

abstract class LabelHolder {}
