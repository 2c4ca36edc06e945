package jp.norbeza.smartphone.fukuishimbun.events;

/**
 * EventBus event posted by the splash presenter when the top category request returns code 2.
 */
public class TopCategoryEvent {
}
