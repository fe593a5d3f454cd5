# A Test::Unit runner that reports each suite and test as it starts, passes, fails (with its message)
# or is skipped, as the test tree's service messages.
require 'test/unit/ui/testrunner'
require 'test/unit/ui/testrunnermediator'
require 'teamcity/service_message'

module Test
  module Unit
    module UI
      module TeamCity
        class TestRunner < Test::Unit::UI::TestRunner
          private

          def attach_to_mediator
            @suite_depth = 0
            @mediator.add_listener(TestResult::FAULT, &method(:add_fault))
            @mediator.add_listener(TestSuite::STARTED_OBJECT, &method(:suite_started))
            @mediator.add_listener(TestSuite::FINISHED_OBJECT, &method(:suite_finished))
            @mediator.add_listener(TestCase::STARTED_OBJECT, &method(:test_started))
            @mediator.add_listener(TestCase::FINISHED_OBJECT, &method(:test_finished))
          end

          # the outermost suite is the run itself
          def suite_started(suite)
            @suite_depth += 1
            service('testSuiteStarted', :name => suite.name) if @suite_depth > 1
          end

          def suite_finished(suite)
            service('testSuiteFinished', :name => suite.name) if @suite_depth > 1
            @suite_depth -= 1
          end

          def test_started(test)
            @test_started_at = Time.now
            service('testStarted', :name => test.method_name, :locationHint => "ruby_qn://#{test.class.name}.#{test.method_name}")
          end

          def test_finished(test)
            service('testFinished', :name => test.method_name, :duration => ((Time.now - @test_started_at) * 1000).round)
          end

          def add_fault(fault)
            name = fault.respond_to?(:method_name) && fault.method_name ? fault.method_name : fault.test_name
            if fault.is_a?(Failure) || fault.is_a?(Error)
              service('testFailed', :name => name, :message => fault.message.to_s.gsub(/\s*\n\s*/, ' '), :details => Array(fault.location).join("\n"))
            elsif fault.is_a?(Pending) || fault.is_a?(Omission)
              service('testIgnored', :name => name, :message => fault.message.to_s)
            end
          end

          def service(name, attributes)
            ::Teamcity::ServiceMessage.service(name, attributes)
          end
        end
      end
    end

    AutoRunner.register_runner(:teamcity) do |auto_runner|
      Test::Unit::UI::TeamCity::TestRunner
    end
  end
end
