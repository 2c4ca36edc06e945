package jp.norbeza.smartphone.fukuishimbun.events;

/**
 * EventBus event posted by the splash and login presenters once startup data is ready.
 */
public class AppEvent {
}
