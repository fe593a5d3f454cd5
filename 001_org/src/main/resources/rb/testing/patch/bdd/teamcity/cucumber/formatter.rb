# A Cucumber formatter (cucumber 2.4 event API) that reports to the IDE's test tree: a suite per
# feature, a test per scenario; a failed scenario with its message, a pending or undefined one as
# ignored.
require 'teamcity/service_message'

module Teamcity
  module Cucumber
    class Formatter
      def initialize(config)
        @feature = nil
        config.on_event(:before_test_case) { |event| test_case_started(event.test_case) }
        config.on_event(:after_test_case) { |event| test_case_finished(event.test_case, event.result) }
        config.on_event(:finished_testing) { |_event| finish_feature }
      end

      private

      def test_case_started(test_case)
        feature = test_case.feature
        if @feature.nil? || @feature.location.file != feature.location.file
          finish_feature
          @feature = feature
          service('testSuiteStarted', :name => feature.name, :locationHint => "file://#{feature.location.file}")
        end
        @started_at = Time.now
        service('testStarted', :name => test_case.name, :locationHint => "file://#{test_case.location}")
      end

      def test_case_finished(test_case, result)
        if result.failed?
          exception = result.exception
          service('testFailed', :name => test_case.name, :message => exception.message,
                  :details => Array(exception.backtrace).join("\n"))
        elsif result.pending? || result.undefined? || result.skipped?
          service('testIgnored', :name => test_case.name, :message => result.respond_to?(:message) ? result.message.to_s : result.to_sym.to_s)
        end
        service('testFinished', :name => test_case.name, :duration => ((Time.now - @started_at) * 1000).round)
      end

      def finish_feature
        service('testSuiteFinished', :name => @feature.name) if @feature
        @feature = nil
      end

      def service(name, attributes)
        ::Teamcity::ServiceMessage.service(name, attributes)
      end
    end
  end
end
